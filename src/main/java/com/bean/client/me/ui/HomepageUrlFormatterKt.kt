package com.bean.client.me.ui
