package com.norveza.data.parser.account;

/**
 * Answers of the find-password requests.
 */
public class FindPasswordParser {

    /** The answer to a reset mail: status 1 sent, and the server's message. */
    public static class VerifyResult {
        public int status;
        public String message;
    }
}
