package com.sellarel.mcloud.data.bean.dbtable;


public class SearchMedicineItem {
}
