/*
 * Runnable that calls SendBulkMessage.sendSms again with the message, count and word its listener
 * holds.
 */
package com.fenbevex.golibrary.sms.activity;

class ResendTask implements Runnable {
    final SmsSendListener listener;

    ResendTask(SmsSendListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.sendSms(listener.message, listener.count, listener.word);
    }
}
