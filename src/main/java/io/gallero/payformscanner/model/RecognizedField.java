/*
 * Holds one recognized value together with its token type and makes it Parcelable. writeToParcel
 * writes the value string and then an integer for the type, and the Parcel constructor reads them
 * back in the same order, turning the integer back into a type with tokenTypeFromInt.
 */
package io.gallero.payformscanner.model;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognizedField implements Parcelable {

	private TokenType tokenType;
	private String value;

	public RecognizedField(final TokenType tokenType, final String value) {
		this.tokenType = tokenType;
		this.value = value;
	}

	protected RecognizedField(Parcel in) {
		// The reads must follow the write order in writeToParcel, string first and int second, or
		// the value would be read from the integer's bytes.
		this.value = in.readString();
		this.tokenType = tokenTypeFromInt(in.readInt());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.value);
		// A null tokenType makes ordinal() throw NullPointerException, so every field that is
		// parcelled needs a type.
		dest.writeInt(this.tokenType.ordinal());
	}

	public TokenType getTokenType() {
		return tokenType;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "RecognizedField{" +
				"tokenType=" + tokenType +
				", value='" + value + '\'' +
				'}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<RecognizedField> CREATOR = new Creator<RecognizedField>() {
		@Override
		public RecognizedField createFromParcel(Parcel source) {
			return new RecognizedField(source);
		}

		@Override
		public RecognizedField[] newArray(int size) {
			return new RecognizedField[size];
		}
	};

	/**
	 * Fixed table from a stored number to a type; 0 to 7 map explicitly, and any other number, for
	 * example 8, -1 or 42, falls to SENDER_IBAN.
	 */
	private TokenType tokenTypeFromInt(final int pos) {
		switch (pos) {
			case 0: return TokenType.RECEIVER;
			case 1: return TokenType.IBAN;
			case 2: return TokenType.BIC;
			case 3: return TokenType.AMOUNT;
			case 4: return TokenType.REFERENCE_NUMBER;
			case 5: return TokenType.POLYGON;
			case 6: return TokenType.REFERENCE_NUMBER2;
			case 7: return TokenType.SENDER;
			default: return TokenType.SENDER_IBAN;
		}
	}
}
