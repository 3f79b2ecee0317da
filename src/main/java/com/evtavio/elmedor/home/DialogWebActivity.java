/*
 * Web activity subclass that adds nothing to WebActivity's behavior.
 */
package com.evtavio.elmedor.home;

public class DialogWebActivity extends WebActivity
{
}
