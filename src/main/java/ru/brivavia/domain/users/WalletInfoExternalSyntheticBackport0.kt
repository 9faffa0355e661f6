package ru.brivavia.domain.users
