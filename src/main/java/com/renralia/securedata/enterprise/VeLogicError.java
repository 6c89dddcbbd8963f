package com.renralia.securedata.enterprise;

/**
 * The VeException that is thrown in the event of a logic error within the package.
 */
@SuppressWarnings("MissingJavadoc")
final class VeLogicError extends VeException
{
    VeLogicError()
    {
        // The null cause keeps LogicError unchanged as the message. Code 1500 then replaces the
        // default 1.
        super(LogicError, ErrorCodes.ERROR_LOGIC, null);
    }
}
