/*
 * Keeps text sizes for the account list, folder list, message list, list widget, message view and
 * compose screen. Each is held as a percentage, where 100 matches size 18, and is moved to and
 * from SharedPreferences. load reads each key, turning a missing key into a percent derived from
 * an older absolute-size default, and swaps the message list subject and sender keys unless a
 * marker key exists. save writes every value back plus that marker. Getters return the percent or,
 * on request, convert it back to a size; setters replace the percent directly.
 */
package com.onegravity.k10.preferences;

import android.content.SharedPreferences;

import com.common.lib.text.size.TextSizeConverter;

/**
 * Each field's initializer uses the same default that load applies to its key, so a new instance
 * holds what load would produce from preferences containing none of these keys.
 */
public final class FontSizes {
    /**
     * sizeToPercent(18) is exactly 100, the reference point for every other default below.
     */
    private int accountNamePercent = sizeToPercent(18);
    private int accountDescriptionPercent = sizeToPercent(14);
    private int folderNamePercent = sizeToPercent(22);
    private int folderStatusPercent = sizeToPercent(14);
    private int messageListSubjectPercent = sizeToPercent(16);
    private int messageListSenderPercent = sizeToPercent(14);
    private int messageListDatePercent = sizeToPercent(14);
    private int messageListPreviewPercent = sizeToPercent(14);
    private int messageListWidgetSubjectPercent = sizeToPercent(16);
    private int messageListWidgetSenderPercent = sizeToPercent(14);
    private int messageListWidgetDatePercent = sizeToPercent(14);
    private int messageListWidgetPreviewPercent = sizeToPercent(14);
    private int messageViewSenderPercent = sizeToPercent(14);
    private int messageViewToPercent = sizeToPercent(12);
    private int messageViewCCPercent = sizeToPercent(12);
    private int messageViewAdditionalHeadersPercent = sizeToPercent(12);
    private int messageViewSubjectPercent = sizeToPercent(16);
    private int messageViewTimePercent = sizeToPercent(10);
    private int messageViewDatePercent = sizeToPercent(10);
    /**
     * Unlike the other fields, this is initialized with TextSizeConverter, matching the default
     * that load computes for it.
     */
    private int messageViewContentPercentValue = TextSizeConverter.toPercent(3);
    private int messageComposeInputPercent = sizeToPercent(18);

    /**
     * Only stages the values in the editor; they persist once the caller commits or applies it.
     * Every key written here must match the key load reads, or the value falls back to its default
     * on the next load.
     */
    public void  save(SharedPreferences.Editor editor) {
        editor.putInt("fontSizeAccountNamePercent", accountNamePercent);
        editor.putInt("fontSizeAccountDescriptionPercent", accountDescriptionPercent);
        editor.putInt("fontSizeFolderNamePercent", folderNamePercent);
        editor.putInt("fontSizeFolderStatusPercent", folderStatusPercent);
        // Always written, so a later load reads subject and sender from their own keys instead of
        // swapping them; load checks only that the key exists, never its boolean value.
        editor.putBoolean("fontSizes4SubjectAndSenderSwitched", true);
        editor.putInt("fontSizeMessageListSubjectPercent", messageListSubjectPercent);
        editor.putInt("fontSizeMessageListSenderPercent", messageListSenderPercent);
        editor.putInt("fontSizeMessageListDatePercent", messageListDatePercent);
        editor.putInt("fontSizeMessageListPreviewPercent", messageListPreviewPercent);
        editor.putInt("fontSizeMessageListWidgetSubjectPercent", messageListWidgetSubjectPercent);
        editor.putInt("fontSizeMessageListWidgetSenderPercent", messageListWidgetSenderPercent);
        editor.putInt("fontSizeMessageListWidgetDatePercent", messageListWidgetDatePercent);
        editor.putInt("fontSizeMessageListWidgetPreviewPercent", messageListWidgetPreviewPercent);
        editor.putInt("fontSizeMessageViewSenderPercent", messageViewSenderPercent);
        editor.putInt("fontSizeMessageViewToPercent", messageViewToPercent);
        editor.putInt("fontSizeMessageViewCCPercent", messageViewCCPercent);
        editor.putInt("fontSizeMessageViewAdditionalHeadersPercent", messageViewAdditionalHeadersPercent);
        editor.putInt("fontSizeMessageViewSubjectPercent", messageViewSubjectPercent);
        editor.putInt("fontSizeMessageViewTimePercent", messageViewTimePercent);
        editor.putInt("fontSizeMessageViewDatePercent", messageViewDatePercent);
        editor.putInt("fontSizeMessageViewContentPercent", messageViewContentPercentValue);
        editor.putInt("fontSizeMessageComposeInputPercent", messageComposeInputPercent);
    }

    /**
     * Overwrites every field. A key that is present yields its stored int as the percent, and a
     * missing key yields the converted default from readPercent.
     */
    public void load(SharedPreferences prefs) {
        accountNamePercent = readPercent(prefs, "fontSizeAccountNamePercent", 18, false);
        accountDescriptionPercent = readPercent(prefs, "fontSizeAccountDescriptionPercent", 14, false);
        folderNamePercent = readPercent(prefs, "fontSizeFolderNamePercent", 22, false);
        folderStatusPercent = readPercent(prefs, "fontSizeFolderStatusPercent", 14, false);
        // Without the marker, subject and sender sizes were stored under each other's key
        if (prefs.contains("fontSizes4SubjectAndSenderSwitched")) {
            messageListSubjectPercent = readPercent(prefs, "fontSizeMessageListSubjectPercent", 16, false);
            messageListSenderPercent = readPercent(prefs, "fontSizeMessageListSenderPercent", 14, false);
        } else {
            // The defaults stay with the field, not the key: with no marker and no keys, subject
            // still gets 16 (89 percent) and sender 14 (78 percent).
            messageListSubjectPercent = readPercent(prefs, "fontSizeMessageListSenderPercent", 16, false);
            messageListSenderPercent = readPercent(prefs, "fontSizeMessageListSubjectPercent", 14, false);
        }
        messageListDatePercent = readPercent(prefs, "fontSizeMessageListDatePercent", 14, false);
        messageListPreviewPercent = readPercent(prefs, "fontSizeMessageListPreviewPercent", 14, false);
        messageListWidgetSubjectPercent = readPercent(prefs, "fontSizeMessageListWidgetSubjectPercent", 16, false);
        messageListWidgetSenderPercent = readPercent(prefs, "fontSizeMessageListWidgetSenderPercent", 14, false);
        messageListWidgetDatePercent = readPercent(prefs, "fontSizeMessageListWidgetDatePercent", 14, false);
        messageListWidgetPreviewPercent = readPercent(prefs, "fontSizeMessageListWidgetPreviewPercent", 14, false);
        messageViewSenderPercent = readPercent(prefs, "fontSizeMessageViewSenderPercent", 14, false);
        messageViewToPercent = readPercent(prefs, "fontSizeMessageViewToPercent", 12, false);
        messageViewCCPercent = readPercent(prefs, "fontSizeMessageViewCCPercent", 12, false);
        messageViewAdditionalHeadersPercent = readPercent(prefs, "fontSizeMessageViewAdditionalHeadersPercent", 12, false);
        messageViewSubjectPercent = readPercent(prefs, "fontSizeMessageViewSubjectPercent", 16, false);
        messageViewTimePercent = readPercent(prefs, "fontSizeMessageViewTimePercent", 10, false);
        messageViewDatePercent = readPercent(prefs, "fontSizeMessageViewDatePercent", 10, false);
        // The only field read with isSmallLarge true, so its default 3 is converted by
        // TextSizeConverter instead of sizeToPercent.
        messageViewContentPercentValue = readPercent(prefs, "fontSizeMessageViewContentPercent", 3, true);
        messageComposeInputPercent = readPercent(prefs, "fontSizeMessageComposeInputPercent", 18, false);
    }

    // Falls back to a percentage converted from the given default size when the key is missing
    private int readPercent(SharedPreferences prefs,
                            String key,
                            int defaultSizePre3_9,
                            boolean isSmallLarge) {
        int defaultPercent = 100;
        // Only a missing key needs a computed fallback; for a present key the final getInt returns
        // the stored int unchanged.
        if (!prefs.contains(key)) {
            int oldSize = prefs.getInt(key, defaultSizePre3_9);
            // Example: a missing key with default 14 and isSmallLarge false gives
            // sizeToPercent(14) = round(77.78) = 78, which the final getInt then returns.
            defaultPercent = isSmallLarge ? TextSizeConverter.toPercent(oldSize) : sizeToPercent(oldSize);
        }
        return prefs.getInt(key, defaultPercent);
    }

    // A size of 18 corresponds to 100 percent
    public static int sizeToPercent(int size) {
        // Multiplies by 100/18, about 5.556, and rounds to nearest: 14 gives 78, 16 gives 89, 12
        // gives 67 and 10 gives 56.
        return Math.round(size * (100.0f / 18.0f));
    }

    public static int percentToSize(int percent) {
        // Divides by 100/18 and rounds: 78 gives round(14.04) = 14 and 100 gives 18, so every
        // default size used in this class converts to a percent and back unchanged.
        return Math.round(percent / (100.0f / 18.0f));
    }

    /**
     * Shared by every getter that takes asSize: true converts the stored percent to a size, false
     * returns the percent as stored.
     */
    private static int percentToSizeIf(int percentSize, boolean ifCondition) {
        return ifCondition ? percentToSize(percentSize) : percentSize;
    }

    /**
     * With the default 100 percent, asSize true returns 18.
     */
    public int getAccountNamePercent(boolean asSize) {
        return percentToSizeIf(accountNamePercent, asSize);
    }

    /**
     * Takes a percent, not a size; save writes it unchanged.
     */
    public void setAccountNamePercent(int accountNamePercent) {
        this.accountNamePercent = accountNamePercent;
    }

    public int getAccountDescriptionPercent(boolean asSize) {
        return percentToSizeIf(accountDescriptionPercent, asSize);
    }

    public void setAccountDescriptionPercent(int accountDescriptionPercent) {
        this.accountDescriptionPercent = accountDescriptionPercent;
    }

    /**
     * The default 22 is held as 122 percent; asSize true gives round(21.96) = 22.
     */
    public int getFolderNamePercent(boolean asSize) {
        return percentToSizeIf(folderNamePercent, asSize);
    }

    public void setFolderNamePercent(int folderNamePercent) {
        this.folderNamePercent = folderNamePercent;
    }

    public int getFolderStatusPercent(boolean asSize) {
        return percentToSizeIf(folderStatusPercent, asSize);
    }

    public void setFolderStatusPercent(int folderStatusPercent) {
        this.folderStatusPercent = folderStatusPercent;
    }

    /**
     * Reads the field after load has resolved any key swap, so this is the subject value whichever
     * key held it.
     */
    public int getMessageListSubjectPercent(boolean asSize) {
        return percentToSizeIf(messageListSubjectPercent, asSize);
    }

    /**
     * A percent; save stores it under the subject key and writes the marker, so it stays with
     * subject on reload.
     */
    public void setMessageListSubjectPercent(int messageListSubjectPercent) {
        this.messageListSubjectPercent = messageListSubjectPercent;
    }

    public int getMessageListSenderPercent(boolean asSize) {
        return percentToSizeIf(messageListSenderPercent, asSize);
    }

    public void setMessageListSenderPercent(int messageListSenderPercent) {
        this.messageListSenderPercent = messageListSenderPercent;
    }

    public int getMessageListDatePercent(boolean asSize) {
        return percentToSizeIf(messageListDatePercent, asSize);
    }

    public void setMessageListDatePercent(int messageListDatePercent) {
        this.messageListDatePercent = messageListDatePercent;
    }

    public int getMessageListPreviewPercent(boolean asSize) {
        return percentToSizeIf(messageListPreviewPercent, asSize);
    }

    public void setMessageListPreviewPercent(int messageListPreviewPercent) {
        this.messageListPreviewPercent = messageListPreviewPercent;
    }

    /**
     * Widget sizes use their own keys, separate from the message list, and load never swaps them.
     */
    public int getMessageListWidgetSubjectPercent(boolean asSize) {
        return percentToSizeIf(messageListWidgetSubjectPercent, asSize);
    }

    public void setMessageListWidgetSubjectPercent(int messageListWidgetSubjectPercent) {
        this.messageListWidgetSubjectPercent = messageListWidgetSubjectPercent;
    }

    public int getMessageListWidgetSenderPercent(boolean asSize) {
        return percentToSizeIf(messageListWidgetSenderPercent, asSize);
    }

    public void setMessageListWidgetSenderPercent(int messageListWidgetSenderPercent) {
        this.messageListWidgetSenderPercent = messageListWidgetSenderPercent;
    }

    public int getMessageListWidgetDatePercent(boolean asSize) {
        return percentToSizeIf(messageListWidgetDatePercent, asSize);
    }

    public void setMessageListWidgetDatePercent(int messageListWidgetDatePercent) {
        this.messageListWidgetDatePercent = messageListWidgetDatePercent;
    }

    public int getMessageListWidgetPreviewPercent(boolean asSize) {
        return percentToSizeIf(messageListWidgetPreviewPercent, asSize);
    }

    public void setMessageListWidgetPreviewPercent(int messageListWidgetPreviewPercent) {
        this.messageListWidgetPreviewPercent = messageListWidgetPreviewPercent;
    }

    public int getMessageViewSenderPercent(boolean asSize) {
        return percentToSizeIf(messageViewSenderPercent, asSize);
    }

    public void setMessageViewSenderPercent(int messageViewSenderPercent) {
        this.messageViewSenderPercent = messageViewSenderPercent;
    }

    /**
     * The default 12 is held as 67 percent; asSize true gives round(12.06) = 12.
     */
    public int getMessageViewToPercent(boolean asSize) {
        return percentToSizeIf(messageViewToPercent, asSize);
    }

    public void setMessageViewToPercent(int messageViewToPercent) {
        this.messageViewToPercent = messageViewToPercent;
    }

    public int getMessageViewCCPercent(boolean asSize) {
        return percentToSizeIf(messageViewCCPercent, asSize);
    }

    public void setMessageViewCCPercent(int messageViewCCPercent) {
        this.messageViewCCPercent = messageViewCCPercent;
    }

    public int getMessageViewAdditionalHeadersPercent(boolean asSize) {
        return percentToSizeIf(messageViewAdditionalHeadersPercent, asSize);
    }

    public void setMessageViewAdditionalHeadersPercent(int messageViewAdditionalHeadersPercent) {
        this.messageViewAdditionalHeadersPercent = messageViewAdditionalHeadersPercent;
    }

    public int getMessageViewSubjectPercent(boolean asSize) {
        return percentToSizeIf(messageViewSubjectPercent, asSize);
    }

    public void setMessageViewSubjectPercent(int messageViewSubjectPercent) {
        this.messageViewSubjectPercent = messageViewSubjectPercent;
    }

    /**
     * The default 10 is held as 56 percent; asSize true gives round(10.08) = 10.
     */
    public int getMessageViewTimePercent(boolean asSize) {
        return percentToSizeIf(messageViewTimePercent, asSize);
    }

    public void setMessageViewTimePercent(int messageViewTimePercent) {
        this.messageViewTimePercent = messageViewTimePercent;
    }

    public int getMessageViewDatePercent(boolean asSize) {
        return percentToSizeIf(messageViewDatePercent, asSize);
    }

    public void setMessageViewDatePercent(int messageViewDatePercent) {
        this.messageViewDatePercent = messageViewDatePercent;
    }

    /**
     * Always passes false, so unlike the other getters this returns the stored percent with no
     * size conversion.
     */
    public int getMessageViewContentPercent() {
        return percentToSizeIf(messageViewContentPercentValue, false);
    }

    /**
     * Stores the percent as given; load's default for this field comes from TextSizeConverter
     * rather than sizeToPercent.
     */
    public void setMessageViewContentPercent(int messageViewContentPercent) {
        this.messageViewContentPercentValue = messageViewContentPercent;
    }

    /**
     * The default 18 is held as 100 percent; asSize true gives 18 back.
     */
    public int getMessageComposeInputPercent(boolean asSize) {
        return percentToSizeIf(messageComposeInputPercent, asSize);
    }

    public void setMessageComposeInputPercent(int messageComposeInputPercent) {
        this.messageComposeInputPercent = messageComposeInputPercent;
    }

}
