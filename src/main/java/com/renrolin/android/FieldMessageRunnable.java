package com.renrolin.android;

class FieldMessageRunnable implements Runnable {

    private final String message;
    final FieldUpdateHandler owner;

    FieldMessageRunnable(FieldUpdateHandler o, String s) {
        owner = o;
        message = s;
    }

    @Override
    public void run() {
        owner.activity.validateField(message);
    }
}
