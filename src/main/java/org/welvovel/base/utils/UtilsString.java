/*
 * Turns underscore-separated names into camel case: lower camel keeps the first part and
 * capitalizes the rest, and upper camel also capitalizes the first letter.
 */
package org.welvovel.base.utils;

import org.apache.commons.lang3.StringUtils;

public final class UtilsString {
    // "customer_address" → "CustomerAddress"
    public static String underscoreToUpperCamel(String s) {
        return StringUtils.capitalize(underscoreToLowerCamel(s));
    }

    // "address_list" → "addressList"
    public static String underscoreToLowerCamel(String s) {
        StringBuilder camel = new StringBuilder();
        // Splitting drops empty parts, so "_a__b" gives "aB".
        for (String part : StringUtils.split(s, '_')) {
            camel.append(camel.length() == 0 ? part : StringUtils.capitalize(part));
        }
        return camel.toString();
    }
}
