// Stands in for the Getui push SDK's com.igexin.sdk.message.GTCmdMessage, a command result the app
// receives and ignores.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
