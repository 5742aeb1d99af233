package com.synedex.ecarvideocall.call.utils;

import android.text.TextUtils;

import java.time.LocalDate;
import java.time.format.DateTimeParseException;

public class TimeUtil {

    /**
     * Whether the paid membership is still valid: serviceValidity is its last day, yyyy-MM-dd,
     * and today is not after it. Empty or unreadable means no membership.
     */
    public static boolean isMembershipAvailable(String serviceValidity) {
        if (TextUtils.isEmpty(serviceValidity)) {
            return false;
        }
        try {
            return !LocalDate.parse(serviceValidity).isBefore(LocalDate.now());
        } catch (DateTimeParseException e) {
            return false;
        }
    }
}
