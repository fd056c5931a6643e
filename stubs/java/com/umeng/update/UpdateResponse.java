/*
 * Stand-in for the Umeng update SDK's UpdateResponse (com.umeng.update, not served by any
 * registry). The stand-in update check never finds an update, so no response carries one.
 */
package com.umeng.update;

public class UpdateResponse {
}
