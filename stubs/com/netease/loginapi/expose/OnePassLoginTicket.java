// Stand-in for the URS account sign-in service: a one-pass login ticket with the masked mobile number.
package com.netease.loginapi.expose;

public class OnePassLoginTicket {
    private final String ticket;
    private final String mobile;

    public OnePassLoginTicket(String ticket, String mobile) {
        this.ticket = ticket;
        this.mobile = mobile;
    }

    public String getTicket() {
        return ticket;
    }

    public String getMobile() {
        return mobile;
    }
}
