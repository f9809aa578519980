/*
 * Subclasses FileProvider with no overrides, so it behaves exactly like FileProvider.
 */
package com.evrolor.zhuazi

import androidx.core.content.FileProvider

class MyFileProvider : FileProvider() {

}
