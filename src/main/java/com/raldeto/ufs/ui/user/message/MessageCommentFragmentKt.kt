package com.raldeto.ufs.ui.user.message
