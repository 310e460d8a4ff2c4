/*
 * Holds the per-account state and presentation of one measurement kind. The specification passed
 * to init supplies the module ID, the display status and a setting string; getPositionSetting and
 * the two conversions read and write single characters of that string. The measure fragment proxy
 * is built by the subclass on first request and then reused. The inherited cache controller serves
 * as the data provider class and for record lookups, and both return null while it is null.
 * Resource ids stored by the setters feed the equipment check box, the name and the display
 * drawable.
 */
package com.sellarel.cloud.base.controller.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;

import com.sellarel.CloudApplication;
import com.sellarel.cloud.base.controller.AbstractUseTaskCacheController;
import com.sellarel.cloud.base.controller.module.device.MCloudDevice;
import com.sellarel.cloud.base.controller.module.device.MCloudModuleSetting;
import com.sellarel.cloud.base.controller.module.inf.IModuleLifeCycle;
import com.sellarel.cloud.base.controller.module.inf.IModuleMeasureIntent;
import com.sellarel.cloud.base.controller.module.inf.IModuleShareIntent;
import com.sellarel.cloud.base.controller.module.inf.chat.IModuleChatRecord;
import com.sellarel.cloud.base.controller.module.inf.measure.IMeasureGeguaDataProvider;
import com.sellarel.cloud.base.controller.module.measure.AbstractMeasureProxy;
import com.sellarel.cloud.share.CloudShareDialogPage;
import com.sellarel.framework.data.bean.Account;
import com.sellarel.framework.data.controller.module.ModuleSpecification;
import com.sellarel.framework.data.controller.module.ModuleStatus;
import com.sellarel.mcloud.cache.AbstractBaseIdDBObjectListCache;
import com.sellarel.mcloud.data.bean.dbtable.BaseMeasureData;

/**
 * One kind of measurement for one account: its device, its specification (shown or hidden, its
 * settings), its screens and its cache controller. CloudMeasureModuleCentreRoot creates each
 * subclass through its private no-arg constructor, then calls init and onMCloudInfoInited.
 */
public abstract class CloudMeasureModule<T extends AbstractUseTaskCacheController<?, ?>> extends CloudUseTaskCacheControllerModule<T>
        implements IModuleLifeCycle<T>, IModuleMeasureIntent, IModuleShareIntent<CloudShareDialogPage>, IModuleChatRecord,
        IMeasureGeguaDataProvider {

    protected ModuleSpecification mDefaultSpecification;
    protected MCloudDevice device;
    /**
     * Null until the three-argument init or setModuleSpecification runs; getModuleID,
     * getModuleStatus and getPositionSetting dereference it.
     */
    private ModuleSpecification mSpecification;
    private AbstractMeasureProxy<?> mProxy;
    private CheckBox mIndicator;
    /**
     * Android resource ids, 0 until the matching setter runs.
     */
    private int mName, mIntroduce, mDrawable, mCheckedBackground, mDisplayDrawable, mOnlyItemId;
    private boolean mPublic, mAllowGegua;

    /**
     * The base init runs first, so context and account are set before the specification.
     */
    public void init(Context context, Account account, ModuleSpecification specification) {
        init(context, account);
        mSpecification = specification;
    }

    /**
     * Each call goes to onMCloudDefSpecificationInited; nothing is cached here.
     */
    public ModuleSpecification getDefaultSpecification() {
        return onMCloudDefSpecificationInited();
    }

    public ModuleSpecification getModuleSpecification() {
        return mSpecification;
    }

    public void setModuleSpecification(ModuleSpecification specification) {
        mSpecification = specification;
    }

    public String getModuleID() {
        return mSpecification.getModuleID();
    }

    /**
     * Same value as getModuleID.
     */
    public String getId() {
        return getModuleID();
    }

    public ModuleStatus getModuleStatus() {
        return mSpecification.getModuleStatus();
    }

    /**
     * The setting string holds one character per position; a position past its end gives the
     * default.
     */
    public char getPositionSetting(int position, char defValue) {
        // For the setting "10", position 1 gives '0' and position 5 gives defValue; a null setting
        // always gives defValue.
        String setting = mSpecification.getSetting();
        return setting != null && setting.length() > position ? setting.charAt(position) : defValue;
    }

    /**
     * '1' reads as true; modules whose settings are stored otherwise override both conversions.
     */
    public boolean convertSettingValue(MCloudModuleSetting setting) {
        // Any other character reads as false, including a default other than '1'.
        return getPositionSetting(setting.mPosition, setting.mDefValue) == '1';
    }

    public char convertSettingChar(MCloudModuleSetting setting, Object value) {
        // Only Boolean.TRUE gives '1'; null, false and non-Boolean values all give '0'.
        return Boolean.TRUE.equals(value) ? '1' : '0';
    }

    public AbstractMeasureProxy<?> getMeasureFragmentProxy() {
        // The proxy is created once, on the first call, and later calls return the same object.
        if (mProxy == null) {
            mProxy = setupMeasureFragmentProxy();
        }
        return mProxy;
    }

    protected abstract AbstractMeasureProxy<?> setupMeasureFragmentProxy();

    /**
     * The cache class of the controller, which carries the static gegua methods that
     * GeguaDataController looks up by name.
     */
    @Override
    public Class<?> makeDataProviderClass() {
        return controller == null ? null : controller.getCache().getClass();
    }

    public BaseMeasureData queryRecord(long id) {
        // A missing controller, or a cache that is not an AbstractBaseIdDBObjectListCache, gives
        // null.
        Object cache = controller == null ? null : controller.getCache();
        return cache instanceof AbstractBaseIdDBObjectListCache
                ? (BaseMeasureData) ((AbstractBaseIdDBObjectListCache<?>) cache).queryForPrimaryId(id) : null;
    }

    public void saveDownSerial(int serial) {
        // The serial is stored per device through CloudMeasurePreference.
        CloudMeasurePreference.getInstance().saveDownSerial(device, serial);
    }

    /**
     * A new check box for the equipment grid, checked while the module is shown; its state is
     * what isEquipmentSelected reports.
     */
    public View getEquipmentIndicator() {
        // Each call replaces mIndicator, so isEquipmentSelected follows the most recently built
        // box.
        mIndicator = new CheckBox(CloudApplication.getInstance());
        // With the button image removed, the background resource alone shows the checked state.
        mIndicator.setButtonDrawable(null);
        mIndicator.setBackgroundResource(mCheckedBackground);
        // mDrawable is drawn above the text.
        mIndicator.setCompoundDrawablesWithIntrinsicBounds(0, mDrawable, 0, 0);
        mIndicator.setText(getName());
        mIndicator.setChecked(getModuleStatus() == ModuleStatus.DISPLAY);
        return mIndicator;
    }

    public boolean isEquipmentSelected() {
        // Before any indicator exists, selection falls back to the stored display status.
        return mIndicator == null ? getModuleStatus() == ModuleStatus.DISPLAY : mIndicator.isChecked();
    }

    public String getName() {
        // mName is a string resource id, resolved on each call.
        return CloudApplication.getInstance().getString(mName);
    }

    public Drawable getDisplayDrawable() {
        return ContextCompat.getDrawable(CloudApplication.getInstance(), mDisplayDrawable);
    }

    public MCloudDevice getDevice() {
        return device;
    }

    public int getOnlyItemId() {
        return mOnlyItemId;
    }

    public boolean isPublic() {
        return mPublic;
    }

    public void setName(int name) {
        mName = name;
    }

    public void setIntroduce(int introduce) {
        mIntroduce = introduce;
    }

    public void setDrawable(int drawable) {
        mDrawable = drawable;
    }

    public void setCheckedBackground(int checkedBackground) {
        mCheckedBackground = checkedBackground;
    }

    public void setDisplayDrawable(int displayDrawable) {
        mDisplayDrawable = displayDrawable;
    }

    public void setOnlyItemId(int onlyItemId) {
        mOnlyItemId = onlyItemId;
    }

    public void setPublic(boolean isPublic) {
        mPublic = isPublic;
    }

    public void setAllowGegua(boolean allowGegua) {
        mAllowGegua = allowGegua;
    }

    public void setDevice(MCloudDevice device) {
        this.device = device;
    }
}
