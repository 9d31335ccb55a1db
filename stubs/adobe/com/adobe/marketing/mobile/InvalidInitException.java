// Stand-in for the Adobe Experience SDK (not served by any registry here): only the members MainActivity calls.
package com.adobe.marketing.mobile;

public class InvalidInitException extends Exception {
}
