/*
 * Walks a first-time user through five swipeable intro pages and reports completion through
 * onFinish. The pager state is the single source of the current page: both the swipe gesture and
 * the bottom button move it, and the button's label and action are derived from it on each
 * recomposition. Skip ends the walkthrough from any page.
 */
package com.example.sensia

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * Each entry becomes one pager page in this order, and the page count and the last-page check
 * below both follow this list's size.
 */
private val onboardingPages = listOf(
    OnboardingPage("Bienvenido a Sensia", "Un espacio pensado para tu forma de aprender y sentir.", R.drawable.onboarding1),
    OnboardingPage("Organiza tu día", "Tareas, horarios y un temporizador para ir paso a paso.", R.drawable.onboarding2),
    OnboardingPage("Estudia a tu ritmo", "Materias, resúmenes, mapas mentales y lectura en voz alta.", R.drawable.onboarding3),
    OnboardingPage("Cuida tu bienestar", "Registra tus emociones y haz pausas cuando lo necesites.", R.drawable.onboarding4),
    OnboardingPage("Habla con Claritze", "Tu asistente te ayuda a organizarte y a calmarte.", R.drawable.onboarding5)
)

@Composable
fun OnboardingScreen(onFinish: () -> Unit) {
    // The count lambda reads the list size, so adding or removing an entry needs no other change.
    val pagerState = rememberPagerState { onboardingPages.size }
    val coroutineScope = rememberCoroutineScope()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(24.dp)
    ) {
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            TextButton(onClick = onFinish, content = ComposableSingletonsOnboardingScreenKt.skipLabel)
        }
        // The index is the page being laid out, which can be a neighbour of the current page
        // during a swipe.
        HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { index ->
            val page = onboardingPages[index]
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(painterResource(page.imageRes), contentDescription = null, modifier = Modifier.height(200.dp))
                Spacer(modifier = Modifier.height(32.dp))
                Text(page.title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.onBackground)
                Spacer(modifier = Modifier.height(12.dp))
                Text(page.description, textAlign = TextAlign.Center, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // Recomputed on every recomposition from currentPage, so swiping to the end also turns the
        // button into "Empezar".
        val isLast = pagerState.currentPage == onboardingPages.lastIndex
        Button(
            onClick = {
                if (isLast) onFinish() else coroutineScope.launch { pagerState.animateScrollToPage(pagerState.currentPage + 1) }
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            Text(if (isLast) "Empezar" else "Siguiente")
        }
    }
}
