package com.bean.client.data.remote
