// Stand-in for the URS account sign-in service: login options (the project uses the defaults only).
package com.netease.loginapi.expose.vo;

public class LoginOptions {
}
