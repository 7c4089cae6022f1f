package com.tordera.diabetesplus.typ1.provider;

/**
 * The three kinds of insulin an entry can hold, each with its own fk column in log_entry.
 */
public enum InsulinType {
	BOLUS,
	KORREKTUR,
	BASAL
}
