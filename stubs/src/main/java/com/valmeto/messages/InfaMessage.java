// Stand-in for the platform's message: a message id with its arguments, as text in the default locale.
package com.valmeto.messages;

import java.util.Locale;

public class InfaMessage {

    private final InfaMessageEnum msg;
    private final Object[] args;

    public InfaMessage(InfaMessageEnum msg, Object... args) {
        this.msg = msg;
        this.args = args;
    }

    public String getMessage() {
        return msg.getText(Locale.getDefault(), args);
    }

    @Override
    public String toString() {
        return getMessage();
    }
}
