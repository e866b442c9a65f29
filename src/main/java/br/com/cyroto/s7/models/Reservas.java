package br.com.cyroto.s7.models;

/**
 * A reservation kept on the device: its confirmation code, the reservation as Gson JSON, and the
 * pickup and return dates as shown in the consult list.
 */
public class Reservas {
    private String codigo;
    private String gsonString;
    private String retirada;
    private String devolucao;

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getGsonString() {
        return gsonString;
    }

    public void setGsonString(String gsonString) {
        this.gsonString = gsonString;
    }

    public String getRetirada() {
        return retirada;
    }

    public void setRetirada(String retirada) {
        this.retirada = retirada;
    }

    public String getDevolucao() {
        return devolucao;
    }

    public void setDevolucao(String devolucao) {
        this.devolucao = devolucao;
    }
}
