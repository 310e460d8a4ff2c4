/*
 * Shows one scrolling list that mixes String section titles with Medication rows, drawn by a title
 * holder or a clickable medicine holder chosen from each element's type. The list can be replaced
 * whole, grown by swapping its first or last section, or rebuilt from a current part and a history
 * part kept separately so either can be updated alone. The adapter also keeps per-medicine
 * sub-history lists: tapping a medicine with a stop time passes the matching history to a new
 * ActivityMedicationContainer, while any other medicine passes its own data.
 */
package com.sellarel.medication.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellarel.mcloud.data.bean.dbtable.Medication;
import com.sellarel.medication.ActivityMedicationContainer;
import com.sellarel.medication.MedicationArchiveFragment;
import com.sellarel.medication.R;
import com.sellarel.medication.utils.MedicationUtil;
import com.sellarel.widget.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

public class MedicationCurHistoryAdapter extends RecyclerView.Adapter<MedicationCurHistoryAdapter.BaseViewHolder>{
    //数据
    private ArrayList<Object> objectArrayList=new ArrayList<Object>();
    //当前和历史的数据
    private ArrayList<Object> objectCurArrayList=new ArrayList<Object>();
    /**
     * The history part is kept apart from the current part so setObjectHistoryArrayList can
     * replace it and rebuild the bound rows without losing the current section.
     */
    private ArrayList<Object> objectHistoryArrayList=new ArrayList<Object>();
    //子用药提醒的历史数据
    private ArrayList<ArrayList<Medication>> lists=new ArrayList<ArrayList<Medication>>();
    private Context context;
    public static final int VIEW_TYPE_STRING=0;
    public static final int VIEW_TYPE_MEDICATION=1;
    public MedicationCurHistoryAdapter(Context context){
        this.context=context;
    }
    /**
     * A null argument is ignored and the current rows stay.
     */
    public void setContent(ArrayList<Object> medications){
        if(medications!=null){
            objectArrayList.clear();
            objectArrayList.addAll(medications);
            notifyDataSetChanged();
        }
    }

    public void setContent(ArrayList<Object> obj,ArrayList<ArrayList<Medication>> list){
        // The sub-history is stored before delegating, so it is in place when the rows redraw; a
        // null list skips the row update as well.
        if(list!=null){
            lists.clear();
            lists.addAll(list);
            setContent(obj);
        }
    }

    /**
     * With goOn true the new section goes at the head and with false at the tail, after remove has
     * dropped the existing section at that same end.
     */
    public void setContent(ArrayList<Object> medications,boolean goOn){
        if(medications!=null){
            if(objectArrayList.size()==0) {
                setContent(medications);
            }else{
                //先移除对应区段，再添加到头部或尾部
                 remove(goOn);
                if(goOn){
                    objectArrayList.addAll(0,medications);
                }else{
                    objectArrayList.addAll(medications);
                }
                notifyDataSetChanged();
            }
        }
    }

    //移除第一个标题之后（或之前）的区段
    private void remove(boolean add) {
        // pos becomes the index of the first title after position 0, or stays 0 when there is
        // none. Example: for [T1, a, b, T2, c] pos is 3, so true removes T1, a and b while false
        // removes T2 and c. With no second title, true removes nothing and false empties the list.
        int pos=0;
        if(add) {
            for (int i = 1; i < objectArrayList.size(); i++) {
                if (objectArrayList.get(i) instanceof String) {
                    pos = i;
                    break;
                }
            }
            //移除数据
            List<Object> objects = objectArrayList.subList(0, pos);
            // Clearing the range view removes exactly the rows in the range.
            objects.clear();
        }else{
            for(int i=1;i<objectArrayList.size();i++){
                if(objectArrayList.get(i) instanceof String){
                    pos=i;
                    break;
                }
            }
            //移除数据
            List<Object> objects = objectArrayList.subList(pos, objectArrayList.size());
            objects.clear();
        }
    }

    @Override
    public int getItemViewType(int position) {
        //判断是标题还是药品
        int type=VIEW_TYPE_STRING;
        // Any element that is neither a String nor a Medication is treated as a title.
        if(objectArrayList.get(position) instanceof String){
            type=VIEW_TYPE_STRING;
        }else if(objectArrayList.get(position) instanceof Medication){
            type=VIEW_TYPE_MEDICATION;
        }
        return type;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false gives the row the parent's layout params without
        // attaching it; RecyclerView attaches it itself.
        BaseViewHolder viewHolder = (viewType==VIEW_TYPE_STRING)?new TitleHolder(
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.view_holder_archieve_medicine_string, parent, false))
                : new ContentHolder(
                LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.view_holder_archieve_medicine_medicine, parent, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.fillFromItem(objectArrayList.get(position));
    }

    @Override
    public long getItemId(int position) {
        // This delegates to the default, which returns RecyclerView.NO_ID, so rows have no stable
        // ids.
        return super.getItemId(position);
    }

    @Override
    public int getItemCount() {
        return objectArrayList.size();
    }

    /**
     * 设置当前的用药数据
     * @param objectList
     */
    public void setObjectCurArrayList(@NonNull ArrayList<Object> objectList){
        // A list of exactly one element is ignored and the previous current section is kept.
        // Otherwise the bound rows are rebuilt as current followed by history, so that order holds
        // whichever part arrives first.
        if(objectList.size()!=1) {
            objectCurArrayList.clear();
            objectCurArrayList.addAll(objectList);
            objectArrayList.clear();
            objectArrayList.addAll(objectCurArrayList);
            objectArrayList.addAll(objectHistoryArrayList);
            notifyDataSetChanged();
        }
    }

    /**
     * 设置子元素的历史数据
     * @param objectList
     */
    public void setObjectHistoryArrayList(@NonNull ArrayList<Object> objectList,@NonNull ArrayList<ArrayList<Medication>> lists){
        // The same one-element rule and current-then-history rebuild apply as in
        // setObjectCurArrayList; the sub-history lists are replaced together with the history
        // rows.
        if(objectList.size()!=1) {
            this.lists.clear();
            this.lists.addAll(lists);
            objectHistoryArrayList.clear();
            objectHistoryArrayList.addAll(objectList);
            objectArrayList.clear();
            objectArrayList.addAll(objectCurArrayList);
            objectArrayList.addAll(objectHistoryArrayList);
            notifyDataSetChanged();
        }
    }

    //Title用的ViewHolder
    class TitleHolder extends BaseViewHolder{
        private View rootView;
        private TextView tvStr;
        public TitleHolder(View itemView) {
            super(itemView);
            tvStr= (TextView) itemView.findViewById(R.id.tv_vh_ams_title);
            this.rootView=itemView;
        }

        @Override
        public void fillFromItem(Object object) {
            // Only rows typed as titles reach this holder, so the element is cast to String.
            String str= (String) object;
            tvStr.setText(str);
        }
    }

    class ContentHolder extends BaseViewHolder implements View.OnClickListener {
        private View rootView;
        private RoundedImageView rivMedicine;
        private TextView         tvName;
        private RelativeLayout   rlItem;
        private Medication medication;

        public ContentHolder(View itemView) {
            super(itemView);
            rivMedicine= (RoundedImageView) itemView.findViewById(R.id.riv_vh_amm_medicine);
            tvName= (TextView) itemView.findViewById(R.id.tv_vh_amm_name);
            rlItem= (RelativeLayout) itemView.findViewById(R.id.rl_vhamm_item);
            this.rootView=itemView;
        }

        @Override
        public void fillFromItem(Object object) {
            // The listener is set on every bind and medication is replaced, so a tap always uses
            // the medicine this recycled holder now shows.
            setListener();
            medication=(Medication) object;
            int resourceIDByUnit = MedicationUtil.getResourceIDByUnit(context, medication.getUnit());
            rivMedicine.setImageResource(resourceIDByUnit);
            tvName.setText(medication.getMedicineName());
        }

        private void setListener() {
            rlItem.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int vId = v.getId();
            if(vId==R.id.rl_vhamm_item){
                performItem();
            }
        }

        /**
         * 实现条目点击进入查询
         */
        private void performItem() {
            Bundle bundle=null;
            //停止时间为null或"0000-00-00"时传当前用药信息，否则传该药品的历史记录
            if(medication.getStopTime()==null||medication.getStopTime().equals("0000-00-00")){
                bundle = Medication.parse(medication,null);
            }else{
                bundle=new Bundle();
                // The history lookup matches on the displayed name, which fillFromItem set from
                // getMedicineName, to pick entries out of lists.
                ArrayList<Medication> medications = Medication.convertMedicationSubHistory(tvName.getText().toString(), lists);
                // Setting Medication's class loader lets the Parcelable list be read back out of
                // the bundle.
                bundle.setClassLoader(Medication.class.getClassLoader());
                bundle.putParcelableArrayList("medicine_sub_history",medications );
            }
            // The container is started with the adapter's context, and the
            // MedicationArchiveFragment.TAG extra is added in both branches.
            Intent intent=new Intent(context, ActivityMedicationContainer.class);
            intent.putExtras(bundle);
            intent.putExtra(MedicationArchiveFragment.TAG, MedicationArchiveFragment.TAG);
            context.startActivity(intent);
        }
    }

    /**
     * This common base lets onBindViewHolder hand any element to fillFromItem without knowing
     * which holder it received.
     */
    abstract class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * 使用Object自填充UI
         * @param object
         */
        public abstract void fillFromItem(Object object);
    }

}
