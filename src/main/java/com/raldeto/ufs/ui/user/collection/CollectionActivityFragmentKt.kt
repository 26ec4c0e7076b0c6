package com.raldeto.ufs.ui.user.collection
