/*
 * Posted to the root scroll view so that validateField runs for the remembered field id after the
 * work already queued on that view.
 */
package com.renrolin.android;

class FieldMessageRunnable implements Runnable {

    private final String message;
    final FieldUpdateHandler owner;

    FieldMessageRunnable(FieldUpdateHandler owner, String message) {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public void run() {
        owner.activity.validateField(message);
    }
}
