// Stand-in for the Getui push SDK's command result message (no command results are produced).
package com.igexin.sdk.message;

public class GTCmdMessage {
}
