/*
 * Checks a digit string with the Luhn mod-10 sum. Null, empty or any non-digit input is rejected.
 */
package com.welrenex.molpaysdk.presenter;

/**
 * Luhn (mod 10) check of a card number.
 */
public class Luhn {

    public static boolean Check(String number) {
        if (number == null || !number.matches("\\d+")) {
            return false;
        }
        int sum = 0;
        boolean doubleIt = false;
        // Walks from the rightmost digit and doubles every second one. For example, "18" gives 8 +
        // 2 = 10, which passes.
        for (int i = number.length() - 1; i >= 0; i--) {
            int digit = number.charAt(i) - '0';
            if (doubleIt) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
            doubleIt = !doubleIt;
        }
        return sum % 10 == 0;
    }
}
