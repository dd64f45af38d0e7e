package com.garlano.ituner.media.service2.state

enum class PlayerState { IDLE, STOPPED, CONNECTING, PLAYING, PAUSED, ERROR }
