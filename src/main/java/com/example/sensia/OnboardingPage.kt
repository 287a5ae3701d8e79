/*
 * Onboarding page data; imageRes holds an Int resource id.
 */
package com.example.sensia

data class OnboardingPage(
    val title: String,
    val description: String,
    val imageRes: Int
)
