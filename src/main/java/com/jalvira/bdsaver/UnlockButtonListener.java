package com.jalvira.bdsaver;

/**
 * The unlock button picks a picture from the gallery as the screen's background (requestPick),
 * asking for the storage permission first when needed. A picked background also unlocks the QR
 * picture image (see ButtonClickListener).
 */
class UnlockButtonListener extends ButtonClickListener {

    UnlockButtonListener(MainActivity activity) {
        super(activity, activity.requestPick);
    }
}
