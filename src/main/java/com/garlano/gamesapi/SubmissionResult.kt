package com.garlano.gamesapi

/** What a score submission returned: accepted or not, and the rank the score reached. */
class SubmissionResult(val accepted: Boolean, val rank: Int?)
