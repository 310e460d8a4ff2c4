/*
 * Immutable EventBus message carrying a single Medication, whose final field is set only by the
 * constructor.
 */
package com.sellarel.medication.events;

import com.sellarel.mcloud.data.bean.dbtable.Medication;

/**
 * 从服务器取得一条用药后经EventBus发出（见MedicationController.obtainMedicine）。
 */
public class ObtainMedicationEvent {

	private final Medication medication;

	public ObtainMedicationEvent(Medication medication) {
		this.medication = medication;
	}

	public Medication getMedication() {
		return medication;
	}
}
