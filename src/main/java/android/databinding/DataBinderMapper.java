/*
 * Turns a layout resource id into the generated binding object for an inflated view, and a layout
 * tag string back into that id, for the data binding runtime. getDataBinder switches on the id and
 * hands the view and component to the matching generated class's bind method. getLayoutId switches
 * on the exact tag text, and convertBrIdToString indexes a fixed name table. Both switches cover
 * the same 41 layouts through the same R classes. A layout added to or removed from one switch
 * must change in the other too, or a tag can resolve to an id that then binds to null.
 */
package android.databinding;

import android.view.View;

import com.sellarel.mcloud.kidney.R;
import com.sellarel.mcloud.kidney.databinding.ActivityCheckDetailBinding;
import com.sellarel.mcloud.kidney.databinding.ActivityNearCheckListBinding;
import com.sellarel.mcloud.kidney.databinding.ActivitySelectUpBinding;
import com.sellarel.mcloud.kidney.databinding.AddKarteContainerBinding;
import com.sellarel.mcloud.kidney.databinding.KarteActivityBinding;
import com.sellarel.mcloud.kidney.databinding.RecipeActivityBinding;
import com.sellarel.mcloud_framework.databinding.ActivityRechargeDetailBinding;
import com.sellarel.subscribe.databinding.ActivityCouponsBinding;
import com.sellarel.subscribe.databinding.ActivityServiceBuyBinding;
import com.sellarel.subscribe.databinding.ActivityServiceCommentBinding;
import com.sellarel.subscribe.databinding.ActivityServiceDes2Binding;
import com.sellarel.subscribe.databinding.ActivityServiceMenuBinding;
import com.sellarel.subscribe.databinding.PresentFlowerActivityBinding;
import com.sellarel.subscribe.databinding.ActivityMembershipServiceBinding;
import com.sellarel.subscribe.databinding.ActivityMembershipServiceItemBinding;
import com.sellarel.subscribe.databinding.ActivityServiceDescriptionBinding;
import com.sellarel.subscribe.databinding.ComboServiceItemBinding;
import com.sellarel.subscribe.databinding.MessageContainerBinding;
import com.sellarel.subscribe.databinding.MessageDetailItemBinding;
import com.sellarel.subscribe.databinding.MessageDetailReplyItemBinding;
import com.sellarel.subscribe.databinding.MessageListItemAlertBinding;
import com.sellarel.subscribe.databinding.MessageListItemBroadCastBinding;
import com.sellarel.subscribe.databinding.MessageListItemConsultBinding;
import com.sellarel.subscribe.databinding.MessageListItemDialogueBinding;
import com.sellarel.subscribe.databinding.MessageListItemDocTipsBinding;
import com.sellarel.subscribe.databinding.MessageListItemSystemBinding;
import com.sellarel.subscribe.databinding.MessageListItemTimeLimitConsultBinding;
import com.sellarel.subscribe.databinding.MessageListItemWeeklyBinding;
import com.sellarel.subscribe.databinding.MessageProcessBinding;
import com.sellarel.subscribe.databinding.MessageWeeklyDetailListItemBinding;
import com.sellarel.subscribe.databinding.SubscribeActivityConsultBinding;
import com.sellarel.subscribe.databinding.SubscribeActivityMessageDetailBinding;
import com.sellarel.subscribe.databinding.SubscribeActivityServiceDetailBinding;
import com.sellarel.subscribe.databinding.SubscribeActivityServiceIntroBinding;
import com.sellarel.subscribe.databinding.SubscribeActivityWebviewBinding;
import com.sellarel.subscribe.databinding.SubscribeAttachNormalBinding;
import com.sellarel.subscribe.databinding.SubscribeFragmentMainBinding;
import com.sellarel.subscribe.databinding.SubscribeFragmentSearchBinding;
import com.sellarel.subscribe.databinding.SubscribeListItemDoctorBinding;
import com.sellarel.subscribe.databinding.SubscribeListItemFakeBinding;
import com.sellarel.subscribe.databinding.SubscribeListItemServiceBinding;

/**
 * Maps layouts to their generated data bindings.
 */
class DataBinderMapper {
  final static int TARGET_MIN_SDK = 11;
  public DataBinderMapper() {
  }
  /**
   * Returns the result of the matching bind call, or null when the id is not one of the listed
   * layouts, so an unknown id gives no exception. Case labels must be compile-time constants, so
   * two layouts resolving to the same id would stop this switch from compiling.
   */
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    ViewDataBinding binding = null;
    switch(layoutId) {
          // Each case calls the generated class's static bind with the same view and component and
          // then breaks; a missing break would fall through and overwrite binding with the next
          // class's result.
          case R.layout.activity_membership_service:
                binding = ActivityMembershipServiceBinding.bind(view, bindingComponent);
                break;
          case R.layout.activity_membership_service_item:
                binding = ActivityMembershipServiceItemBinding.bind(view, bindingComponent);
                break;
          // This case and two others (message_weekly_detail_list_item and
          // subscribe_list_item_doctor) take the id from another module's R class. getLayoutId
          // qualifies each of them the same way, so the id a tag yields is the one matched here.
          case com.sellarel.profile.R.layout.activity_recharge_detail:
                binding = ActivityRechargeDetailBinding.bind(view, bindingComponent);
                break;
          // Binding class names do not always follow the layout name: activity_recipe maps to
          // RecipeActivityBinding, and activity_karte and activity_select_up_activity below differ
          // the same way. Keep each layout and class pair together when renaming either.
          case R.layout.activity_recipe:
                binding = RecipeActivityBinding.bind(view, bindingComponent);
                break;
          case R.layout.activity_service_description:
                binding = ActivityServiceDescriptionBinding.bind(view, bindingComponent);
                break;
          case R.layout.combo_service_item:
                binding = ComboServiceItemBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_container:
                binding = MessageContainerBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_detail_item:
                binding = MessageDetailItemBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_detail_reply_item:
                binding = MessageDetailReplyItemBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_list_item_alert:
                binding = MessageListItemAlertBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_list_item_broad_cast:
                binding = MessageListItemBroadCastBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_list_item_consult:
                binding = MessageListItemConsultBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_list_item_dialogue:
                binding = MessageListItemDialogueBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_list_item_doc_tips:
                binding = MessageListItemDocTipsBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_list_item_system:
                binding = MessageListItemSystemBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_list_item_time_limit_consult:
                binding = MessageListItemTimeLimitConsultBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_list_item_weekly:
                binding = MessageListItemWeeklyBinding.bind(view, bindingComponent);
                break;
          case R.layout.message_process:
                binding = MessageProcessBinding.bind(view, bindingComponent);
                break;
          // Resolved through the subscribe module's R, as in the matching tag case of getLayoutId.
          case com.sellarel.subscribe.R.layout.message_weekly_detail_list_item:
                binding = MessageWeeklyDetailListItemBinding.bind(view, bindingComponent);
                break;
          case R.layout.subscribe_activity_consult:
                binding = SubscribeActivityConsultBinding.bind(view, bindingComponent);
                break;
          case R.layout.subscribe_activity_message_detail:
                binding = SubscribeActivityMessageDetailBinding.bind(view, bindingComponent);
                break;
          case R.layout.subscribe_activity_service_detail:
                binding = SubscribeActivityServiceDetailBinding.bind(view, bindingComponent);
                break;
          case R.layout.subscribe_activity_service_intro:
                binding = SubscribeActivityServiceIntroBinding.bind(view, bindingComponent);
                break;
          case R.layout.subscribe_activity_webview:
                binding = SubscribeActivityWebviewBinding.bind(view, bindingComponent);
                break;
          case R.layout.subscribe_attach_normal:
                binding = SubscribeAttachNormalBinding.bind(view, bindingComponent);
                break;
          case R.layout.subscribe_fragment_main:
                binding = SubscribeFragmentMainBinding.bind(view, bindingComponent);
                break;
          case R.layout.subscribe_fragment_search:
                binding = SubscribeFragmentSearchBinding.bind(view, bindingComponent);
                break;
          // Also resolved through the subscribe module's R; the tag case for
          // subscribe_list_item_doctor uses the same class.
          case com.sellarel.subscribe.R.layout.subscribe_list_item_doctor:
                binding = SubscribeListItemDoctorBinding.bind(view, bindingComponent);
                break;
          case R.layout.subscribe_list_item_fake:
                binding = SubscribeListItemFakeBinding.bind(view, bindingComponent);
                break;
          case R.layout.subscribe_list_item_service:
                binding = SubscribeListItemServiceBinding.bind(view, bindingComponent);
                break;
          case R.layout.activity_coupons:
                binding = ActivityCouponsBinding.bind(view, bindingComponent);
                break;
          case R.layout.activity_service_buy:
                binding = ActivityServiceBuyBinding.bind(view, bindingComponent);
                break;
          case R.layout.activity_service_comment:
                binding = ActivityServiceCommentBinding.bind(view, bindingComponent);
                break;
          case R.layout.activity_service_des_2:
                binding = ActivityServiceDes2Binding.bind(view, bindingComponent);
                break;
          case R.layout.activity_service_menu:
                binding = ActivityServiceMenuBinding.bind(view, bindingComponent);
                break;
          case R.layout.present_flower_activity:
                binding = PresentFlowerActivityBinding.bind(view, bindingComponent);
                break;
          case R.layout.activity_check_detail:
                binding = ActivityCheckDetailBinding.bind(view, bindingComponent);
                break;
          case R.layout.activity_near_check_list:
                binding = ActivityNearCheckListBinding.bind(view, bindingComponent);
                break;
          // The layout name keeps its trailing "_activity" while the binding class drops it; the
          // tag for it is "layout/activity_select_up_activity_0".
          case R.layout.activity_select_up_activity:
                binding = ActivitySelectUpBinding.bind(view, bindingComponent);
                break;
          case R.layout.activity_karte:
                binding = KarteActivityBinding.bind(view, bindingComponent);
                break;
          case R.layout.activity_add_karte_container:
                binding = AddKarteContainerBinding.bind(view, bindingComponent);
                break;
          // Reached by any id without a case, including the 0 that getLayoutId returns for an
          // unknown or null tag, so that path ends in null.
          default:
                binding = null;
                break;
    }
    // Single exit: either the value set by the matched case, or null from the default branch.
    return binding;
  }

  /**
   * This overload, which takes an array of views, returns null for every id, and it never reads
   * the array or the component.
   */
  ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId) {
    return null;
  }
  /**
   * Maps a view tag to its layout id by exact match. A tag is "layout/" plus the layout name plus
   * "_0", so "layout/message_process_0" returns R.layout.message_process. Null or any other text,
   * including a different suffix, returns 0.
   */
  int getLayoutId(String tag) {
    // Checked before the switch because switching on a null String throws NullPointerException.
    if (tag == null) {
      return 0;
    }
    // A String switch compares with equals, so case, spacing and the "_0" suffix must match
    // character for character.
    switch(tag) {
      case "layout/subscribe_activity_message_detail_0":
        return R.layout.subscribe_activity_message_detail;
      case "layout/subscribe_list_item_fake_0":
        return R.layout.subscribe_list_item_fake;
      case "layout/activity_recipe_0":
        return R.layout.activity_recipe;
      case "layout/activity_service_description_0":
        return R.layout.activity_service_description;
      case "layout/activity_membership_service_0":
        return R.layout.activity_membership_service;
      case "layout/subscribe_activity_service_detail_0":
        return R.layout.subscribe_activity_service_detail;
      case "layout/message_detail_reply_item_0":
        return R.layout.message_detail_reply_item;
      case "layout/message_list_item_broad_cast_0":
        return R.layout.message_list_item_broad_cast;
      case "layout/message_list_item_time_limit_consult_0":
        return R.layout.message_list_item_time_limit_consult;
      case "layout/message_list_item_alert_0":
        return R.layout.message_list_item_alert;
      case "layout/message_list_item_doc_tips_0":
        return R.layout.message_list_item_doc_tips;
      case "layout/message_weekly_detail_list_item_0":
        return com.sellarel.subscribe.R.layout.message_weekly_detail_list_item;
      case "layout/combo_service_item_0":
        return R.layout.combo_service_item;
      case "layout/subscribe_list_item_service_0":
        return R.layout.subscribe_list_item_service;
      // Uses the profile module's R, the same class getDataBinder matches for
      // ActivityRechargeDetailBinding.
      case "layout/activity_recharge_detail_0":
        return com.sellarel.profile.R.layout.activity_recharge_detail;
      case "layout/message_list_item_consult_0":
        return R.layout.message_list_item_consult;
      case "layout/message_list_item_system_0":
        return R.layout.message_list_item_system;
      case "layout/subscribe_fragment_search_0":
        return R.layout.subscribe_fragment_search;
      case "layout/subscribe_attach_normal_0":
        return R.layout.subscribe_attach_normal;
      case "layout/activity_membership_service_item_0":
        return R.layout.activity_membership_service_item;
      case "layout/message_list_item_dialogue_0":
        return R.layout.message_list_item_dialogue;
      case "layout/message_detail_item_0":
        return R.layout.message_detail_item;
      case "layout/subscribe_activity_consult_0":
        return R.layout.subscribe_activity_consult;
      case "layout/subscribe_fragment_main_0":
        return R.layout.subscribe_fragment_main;
      case "layout/subscribe_activity_service_intro_0":
        return R.layout.subscribe_activity_service_intro;
      case "layout/subscribe_activity_webview_0":
        return R.layout.subscribe_activity_webview;
      case "layout/subscribe_list_item_doctor_0":
        return com.sellarel.subscribe.R.layout.subscribe_list_item_doctor;
      case "layout/message_process_0":
        return R.layout.message_process;
      case "layout/message_list_item_weekly_0":
        return R.layout.message_list_item_weekly;
      case "layout/message_container_0":
        return R.layout.message_container;
      case "layout/activity_coupons_0":
        return R.layout.activity_coupons;
      case "layout/activity_service_buy_0":
        return R.layout.activity_service_buy;
      case "layout/activity_service_comment_0":
        return R.layout.activity_service_comment;
      case "layout/activity_service_des_2_0":
        return R.layout.activity_service_des_2;
      case "layout/activity_service_menu_0":
        return R.layout.activity_service_menu;
      case "layout/present_flower_activity_0":
        return R.layout.present_flower_activity;
      case "layout/activity_karte_0":
        return R.layout.activity_karte;
      case "layout/activity_add_karte_container_0":
        return R.layout.activity_add_karte_container;
      case "layout/activity_check_detail_0":
        return R.layout.activity_check_detail;
      case "layout/activity_near_check_list_0":
        return R.layout.activity_near_check_list;
      case "layout/activity_select_up_activity_0":
        return R.layout.activity_select_up_activity;
    }
    // Android resource ids are never 0, so callers can treat 0 as "no layout for this tag".
    return 0;
  }
  /**
   * Uses id directly as an index into the table, so the table's order is the id-to-name mapping.
   * Ids below 0, or at or past the 52 entries, return null rather than throwing: id 0 gives
   * "_all", id 1 gives "assembleData", and id 52 or -1 gives null.
   */
  String convertBrIdToString(int id) {
    if (id < 0 || id >= InnerBrLookup.sKeys.length) {
        return null;
    }
    return InnerBrLookup.sKeys[id];
  }
  /**
   * The table lives in a nested class, so it is built only when that class is first initialised,
   * on the first convertBrIdToString call.
   */
  private static class InnerBrLookup {
    /**
     * Inserting, removing or reordering an entry shifts the name returned for every later id, so
     * positions must stay aligned with the ids callers pass in.
     */
    static String[] sKeys = new String[] {
      "_all"
      ,"assembleData"
      ,"attachName"
      ,"attachUrl"
      ,"attachment"
      ,"attachments"
      ,"attention"
      ,"avatar"
      ,"charge"
      ,"closed"
      ,"content"
      ,"createTime"
      ,"data"
      ,"desc"
      ,"description"
      ,"disable"
      ,"displayAttachName"
      ,"displayTimeLeft"
      ,"doctorList"
      ,"doctorNum"
      ,"endTime"
      ,"fileName"
      ,""
      ,"inputLimit"
      ,"item"
      ,"localUri"
      ,"menu"
      ,"message"
      ,"messageId"
      ,"msgType"
      ,"name"
      ,"openType"
      ,"order"
      ,"priceUrl"
      ,"read"
      ,"remoteUri"
      ,"reply"
      ,"replyTime"
      ,"serviceId"
      ,"serviceMonth"
      ,"specialty"
      ,"subscribe"
      ,"timeLeft"
      ,""
      ,"title"
      ,"typeName"
      ,"unread"
      ,"upTime"
      ,"url"
      ,"userName"
      ,"vip"
      ,"weeklyDetailItem"
    };
  }
}
