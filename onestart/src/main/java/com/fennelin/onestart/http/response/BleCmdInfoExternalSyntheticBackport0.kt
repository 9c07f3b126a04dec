package com.fennelin.onestart.http.response
