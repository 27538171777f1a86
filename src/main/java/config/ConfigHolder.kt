package config

/** The configuration a request builder is made for; nothing is read from it yet. */
class ConfigHolder
