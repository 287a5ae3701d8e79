package com.example.sensia

// Estados de navegación para Study
enum class StudyView { SUBJECTS, TOPIC_LIST, READ_MODE }
