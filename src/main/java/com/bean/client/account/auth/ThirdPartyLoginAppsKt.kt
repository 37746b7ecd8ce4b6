package com.bean.client.account.auth
