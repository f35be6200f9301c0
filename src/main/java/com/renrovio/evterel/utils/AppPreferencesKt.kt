package com.renrovio.evterel.utils
