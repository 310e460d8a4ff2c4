/*
 * Supplies the message table that CloudStatusCodeProxy creates for tag 16 (TYPE_CONTACT).
 * initCodeCollect first builds the shared entries in AbstractCloudStausCode and then writes
 * contact keys from both LocalCode and NetCode into errorCodeMap. After it runs, a code such as
 * 40703 resolves to R.string.CONTACT_CODE_40703.
 */
package com.sellarel.mcloud.errorcode;

import com.sellarel.mcloud_framework.R;

/**
 * The class is package-private, so code outside this package cannot name it and gets it as the
 * table CloudStatusCodeProxy stores for tag 16.
 */
class ContactCode extends AbstractCloudStausCode {

    /**
     * Does no work; the entries come from initCodeCollect, not from this constructor.
     */
    public ContactCode() {
    }

    @Override
    protected void initCodeCollect() {
        // Must come before the puts below. The base fills key 40000 with SHARE_CODE_40000, and the
        // next line then writes that same key with CONTACT_CODE_40000.
        super.initCodeCollect();
        /** 联系人 */
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40000, R.string.CONTACT_CODE_40000);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40600, R.string.CONTACT_CODE_40600);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40700, R.string.CONTACT_CODE_40700);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40701, R.string.CONTACT_CODE_40701);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40702, R.string.CONTACT_CODE_40702);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40703, R.string.CONTACT_CODE_40703);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40704, R.string.CONTACT_CODE_40704);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40705, R.string.CONTACT_CODE_40705);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40706, R.string.CONTACT_CODE_40706);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40707, R.string.CONTACT_CODE_40707);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_40900, R.string.CONTACT_CODE_40900);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_41000, R.string.CONTACT_CODE_41000);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_41001, R.string.CONTACT_CODE_41001);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_41002, R.string.CONTACT_CODE_41002);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_41100, R.string.CONTACT_CODE_41100);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_41101, R.string.CONTACT_CODE_41101);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_41003, R.string.CONTACT_CODE_41003);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_41004, R.string.CONTACT_CODE_41004);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_41005, R.string.CONTACT_CODE_41005);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_41200, R.string.CONTACT_CODE_41200);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_41201, R.string.CONTACT_CODE_41201);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_42901, R.string.CONTACT_CODE_42901);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_42902, R.string.CONTACT_CODE_42902);
        /** 通用错误码 */
        errorCodeMap.put(CloudStatusCodeProxy.LocalCode.CODE_ACCOUNT_EMPTY, R.string.CONTACT_CODE_ACCOUNT_EMPTY);
        errorCodeMap.put(CloudStatusCodeProxy.LocalCode.CODE_ACCOUNT_ILLAGE, R.string.CONTACT_CODE_ACCOUNT_ILLAGE);
        errorCodeMap.put(CloudStatusCodeProxy.LocalCode.CODE_NICKNAME_EMPTY, R.string.CONTACT_CODE_NICKNAME_EMPTY);
        errorCodeMap.put(CloudStatusCodeProxy.LocalCode.CODE_NICKNAME_TOO_LONG, R.string.CONTACT_CODE_NICKNAME_TOO_LONG);
        errorCodeMap.put(CloudStatusCodeProxy.LocalCode.CODE_NICKNAME_ILLAGE, R.string.CONTACT_CODE_NICKNAME_ILLAGE);
        errorCodeMap.put(CloudStatusCodeProxy.LocalCode.CODE_CONTACT_LIMIT, R.string.CONTACT_CODE_CONTACT_LIMIT);
        errorCodeMap.put(CloudStatusCodeProxy.LocalCode.CODE_CONTACT_PHONE_IS_TIED, R.string.CONTACT_CODE_CONTACT_PHONE_IS_TIED);
        errorCodeMap.put(CloudStatusCodeProxy.LocalCode.CODE_REMARK_TOO_LONG, R.string.CONTACT_CODE_REMARK_TOO_LONG);
        errorCodeMap.put(CloudStatusCodeProxy.LocalCode.CODE_REMARK_ILLEGAL, R.string.CONTACT_CODE_REMARK_ILLEGAL);
        errorCodeMap.put(CloudStatusCodeProxy.LocalCode.CODE_12304, R.string.CONTACT_CODE_12304);
        /**疾病设置**/
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_43800, R.string.CONTACT_CODE_43800);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_43801, R.string.CONTACT_CODE_43801);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_43802, R.string.CONTACT_CODE_43802);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_43803, R.string.CONTACT_CODE_43803);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_43804, R.string.CONTACT_CODE_43804);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_43805, R.string.CONTACT_CODE_43805);
        /**医院**/
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_44600, R.string.CONTACT_CODE_44600);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_44601, R.string.CONTACT_CODE_44601);
        /**手术**/
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_44700, R.string.CONTACT_CODE_44700);
        errorCodeMap.put(CloudStatusCodeProxy.NetCode.CODE_44701, R.string.CONTACT_CODE_44701);


    }

}
