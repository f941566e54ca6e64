/*
 * Stand-in for the upload SDK's per-upload options; the app passes none.
 */
package com.qiniu.android.storage;

/**
 * Empty here, unlike the real class, which carries extra params, MIME type and progress and
 * cancellation callbacks.
 */
public class UploadOptions {
}
