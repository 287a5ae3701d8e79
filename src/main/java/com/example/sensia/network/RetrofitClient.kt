package com.example.sensia.network

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    // The chat server's address is a setting (-Dsensia.chat.url); by default it is this machine.
    private val BASE_URL = System.getProperty("sensia.chat.url", "http://localhost:8080/")

    /**
     * BASE_URL is read once, when this object is first used, so setting the property later has no
     * effect. Retrofit rejects a base URL that does not end in '/'.
     */
    val api: ChatApi by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ChatApi::class.java)
    }
}
