package com.wellatra.mytravelnote.server.vo;

/**
 * This class encapsulates a response from a server.
 */
public class CommonResponse {

    public String msg;

}
