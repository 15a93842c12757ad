/*
 * Shared values: JPEG quality, a timeout, and the day/month/year pattern that toWeekLabel parses.
 */
package com.syrezo.opk.tasker.utils

import java.time.format.DateTimeFormatter

object Constant{

    const val COMPRESS_IMAGE_RATE = 70
    const val TIMEOUT = 10000

    val formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy")


}
