package com.garlano.coreprovider.location

data class LocationData(val latitude: Double, val longitude: Double)
