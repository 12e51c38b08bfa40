/*
 * Empty package-private class with no members or behavior.
 */
package com.lanvenex.cast.logupload;

class LogUploadHolder {

}
