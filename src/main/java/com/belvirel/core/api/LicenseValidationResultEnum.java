/*
 * Lists the outcomes of license validation, each tied to a fixed integer code, and turns such a
 * code back into a constant or a readable message. A static map, filled once when the class loads,
 * backs fromInt, while getMessageFromInt uses its own switch over the same codes, so adding a
 * constant also needs a case in that switch.
 */
package com.belvirel.core.api;

import java.util.HashMap;
import java.util.Map;

public enum LicenseValidationResultEnum {
	
	NONE(0),
	READING_LICENSE_FAILURE(1),
	READING_SIGNATURE_FAILURE(2),
	READING_PUBLIC_KEY_FAILURE(3),
	USING_LICENSE_SIGNATURE_PUBLIC_KEY_FAILURE(4),
	LICENSE_EXP_DATE_INVALID(5),
	LICENSE_EXPIRED(6),
	SUCCESS(7);
	
	private static final String noDetailsMessage = "No details available on license failure.";
	private static final String licenseReadFailureMessage = "Could not read license. Make sure Belvirel.license is included in src/main/assets in your project.";
	private static final String signatureReadFailureMessage = "Could not read signature. Make sure sign.bin is included in src/main/assets in your  project.";
	private static final String keyReadFailureMessage = "Could not read key. Make sure public.key is included in src/main/assets in your project.";
	private static final String usageFailureMessage = "Could not use license, signature, or key. Make sure these are genuine files from Belvirel and have not been tampered with.";
	private static final String invalidExpirationMessage = "Invalid expiration date.";
	private static final String expiredMessage = "License expired.";
	private static final String validMessage = "License is valid.";
	
	private final int value;
	private LicenseValidationResultEnum(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	/**
	 * Static initializers run in text order, so this map must be declared above the block that
	 * fills it.
	 */
	private static final Map<Integer, LicenseValidationResultEnum> valuesByCode = new HashMap<Integer, LicenseValidationResultEnum>();

    static {
        for (LicenseValidationResultEnum lvre : LicenseValidationResultEnum.values()) {
            valuesByCode.put(lvre.value, lvre);
        }
    }
    
    /**
     * A code with no constant, for example -1 or 8, yields NONE rather than null.
     */
    public static LicenseValidationResultEnum fromInt(int code) {
        LicenseValidationResultEnum lvre = valuesByCode.get(code);
        if (lvre == null) return LicenseValidationResultEnum.NONE;
        return lvre;
    }
    
    /**
     * Codes 0 to 7 each pick a message; any other code matches no case, so s stays the empty
     * string rather than the NONE message.
     */
    public static String getMessageFromInt(int code) {
    	String s = "";
    	switch (code) {
		case 0: s = noDetailsMessage; break;
		case 1: s = licenseReadFailureMessage; break;
		case 2: s = signatureReadFailureMessage; break;
		case 3: s = keyReadFailureMessage; break;
		case 4: s = usageFailureMessage; break;
		case 5: s = invalidExpirationMessage; break;
		case 6: s = expiredMessage; break;
		case 7: s = validMessage; break;
	}
    	return s;
    }
}
