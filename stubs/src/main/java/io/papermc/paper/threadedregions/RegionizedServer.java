// Folia stand-in: this class makes a server Folia. Only the jar with classifier folia holds it.
package io.papermc.paper.threadedregions;

public final class RegionizedServer {
}
