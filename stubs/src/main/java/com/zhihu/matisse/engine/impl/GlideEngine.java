// Stand-in for the image picker's Glide image engine (the system picker draws its own thumbnails).
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
