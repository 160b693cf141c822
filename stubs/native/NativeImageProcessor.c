/* Stand-in for the photo-filter library's native part: an empty library, so that
   System.loadLibrary("NativeImageProcessor") succeeds. The filters run in Java (see
   stubs/com/zomato/photofilters). */
