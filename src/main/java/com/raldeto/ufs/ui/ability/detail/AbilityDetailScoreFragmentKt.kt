package com.raldeto.ufs.ui.ability.detail
