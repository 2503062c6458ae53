// Stand-in for authlib's GameProfile (the host is not served here).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {
}
