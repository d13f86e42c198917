// Stand-in for the platform's unchecked exception carrying a message id and its arguments.
package com.valmeto.core.exception;

import com.valmeto.messages.InfaMessage;
import com.valmeto.messages.InfaMessageEnum;

public class InfrastructureException extends RuntimeException {

    public InfrastructureException(InfaMessageEnum msg, Object... args) {
        super(new InfaMessage(msg, args).getMessage());
    }

    public InfrastructureException(Throwable cause, InfaMessageEnum msg, Object... args) {
        super(new InfaMessage(msg, args).getMessage(), cause);
    }
}
