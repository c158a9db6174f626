package com.daldavan.shenzhenheadline.utils;

/**
 * Validators of form input.
 */
public class StringHelper {

    private static final StringHelper instance = new StringHelper();

    public static StringHelper getInstance() {
        return instance;
    }

    /**
     * @param mobileOnly true: an 11-digit mobile number only; false: a landline (with or without
     *                   area code) is accepted too
     */
    public boolean isPhoneNumber(String phone, boolean mobileOnly) {
        if (phone == null) return false;
        return phone.matches("1\\d{10}") || !mobileOnly && phone.matches("(0\\d{2,3}-?)?\\d{7,8}");
    }

    public boolean isInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 15-digit card, or 18-digit card whose last character is the ISO 7064 MOD 11-2 check code.
     */
    public boolean isIDCard(String id) {
        if (id == null) return false;
        if (id.matches("\\d{15}")) return true;
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    public boolean isEmail(String email) {
        return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }
}
