package com.bean.client.voice.ui
