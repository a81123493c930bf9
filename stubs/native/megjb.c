/* Stand-in for the Egame SDK's native library: EG3wSms loads it and calls nothing in it. */
