package com.cytario.prontoforms.form;

/**
 * Priority names are matched case-insensitively; an unknown or null value gives null.
 */
public enum DispatchedMetadataPriority {
	LOW("Low"),
	MEDIUM("Medium"),
	HIGH("High");

	private String mValue;

	public static DispatchedMetadataPriority fromValue(final String value) {
		for (DispatchedMetadataPriority priority : values()) {
			if (priority.mValue.equalsIgnoreCase(value)) {
				return priority;
			}
		}
		return null;
	}

	private DispatchedMetadataPriority(final String value) {
		mValue = value;
	}

	public String getValue() {
		return mValue;
	}
}
