package app.permissions
