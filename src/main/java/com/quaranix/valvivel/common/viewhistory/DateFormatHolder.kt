package com.quaranix.valvivel.common.viewhistory

import java.text.SimpleDateFormat
import java.util.Locale

/*
*
* 日期格式
* */
val FORMAT: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
